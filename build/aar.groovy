// Runs in generate-sources (gmavenplus). Maven puts no AAR on a class path, and there is no Android SDK here:
// 1. each AAR dependency is unzipped into target/aar/<groupId>/<artifactId>/<version>/;
// 2. its classes.jar and libs/*.jar go into target/classes (test-scope AARs into target/test-classes);
// 3. Debian's aapt compiles the app's and the AARs' resources into R.java and target/app-resources.ap_;
// 4. Robolectric is told where the manifest, the resource table and the assets are.
import java.util.zip.ZipFile

def base = project.basedir
def target = new File(project.build.directory)
def classesDir = new File(project.build.outputDirectory)
def testClassesDir = new File(project.build.testOutputDirectory)

def unzip = { File zip, File dest ->
    def zf = new ZipFile(zip)
    try {
        zf.entries().each { e ->
            def out = new File(dest, e.name)
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { os -> os << zf.getInputStream(e) }
        }
    } finally { zf.close() }
}

def resDirs = []
def packages = []
project.artifacts.findAll { it.type == 'aar' }.sort { it.id }.each { a ->
    def dir = new File(target, "aar/${a.groupId}/${a.artifactId}/${a.version}")
    if (!dir.exists()) unzip(a.file, dir)
    def out = a.scope == 'test' ? testClassesDir : classesDir
    def jars = []
    if (new File(dir, 'classes.jar').exists()) jars << new File(dir, 'classes.jar')
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { jars << it }
    def stamp = new File(out, ".aar-${a.groupId}-${a.artifactId}")
    if (!stamp.exists() || stamp.text != a.version) {
        jars.each { unzip(it, out) }
        out.mkdirs(); stamp.text = a.version
    }
    def res = new File(dir, 'res')
    if (res.isDirectory() && res.list().length > 0) {
        resDirs << res
        packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    }
}

def manifest = new File(base, 'src/main/AndroidManifest.xml')
def assets = new File(base, 'src/main/assets')
def rDir = new File(target, 'generated-sources/r')
def apk = new File(target, 'app-resources.ap_')
rDir.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', manifest.path,
           '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-S', new File(base, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
if (assets.isDirectory()) cmd += ['-A', assets.path]
cmd += ['-J', rDir.path, '-F', apk.path, '--extra-packages', packages.unique().join(':')]
def proc = cmd.execute()
def err = new StringBuilder()
proc.consumeProcessOutput(err, err)
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + err)
project.addCompileSourceRoot(rDir.path)

def config = new File(testClassesDir, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
def props = new Properties()
props.setProperty('android_merged_manifest', manifest.absolutePath)
props.setProperty('android_resource_apk', apk.absolutePath)
props.setProperty('android_merged_assets', assets.absolutePath)
props.setProperty('android_custom_package', 'com.norvotia.fbwormmonitor')
config.withWriter('UTF-8') { props.store(it, 'written by build/aar.groovy') }
